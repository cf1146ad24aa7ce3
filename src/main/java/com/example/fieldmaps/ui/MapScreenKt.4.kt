package com.example.fieldmaps.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Button
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

// Drawer sheet shown by MapScreen: header row, the route and layer lists,
// and the sync and password buttons.
@Composable
fun MapScreenDrawerSheet(
    mapScreenUiStateDelegate: State<MapUiState>,
    viewModel: MapViewModel,
    context: Context,
    appEmpresaId: Int,
    appUsuarioId: Int,
    scope: CoroutineScope,
    drawerState: DrawerState,
    exibirDialogSenha: MutableState<Boolean>
) {
    ModalDrawerSheet(
        modifier = Modifier.width(320.dp)
    ) {
        // fillMaxHeight gives the weighted lists a bounded height to divide; the sheet's full
        // height is shared out top to bottom.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "FieldMaps",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
                IconButton(
                    onClick = {
                        onDrawerIconClick(scope, drawerState)
                    }
                ) {
                    // The content description is read by accessibility services, since the icon
                    // has no visible text.
                    Icon(Icons.Default.Menu, contentDescription = "Fechar")
                }
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

            Text(
                "ROTAS",
                fontWeight = FontWeight.Bold,
                fontSize = 11.sp,
                color = Color.Gray
            )
            // Both lists take weight(1f), so they split the height left after the headers and
            // buttons equally, and each scrolls within its half. Without the weight, a long route
            // list could push the layer list and buttons off the sheet.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                // The LazyListScope is passed explicitly so the route items are added to this
                // list.
                routesListContent(mapScreenUiStateDelegate, viewModel, context, this)
            }

            Text(
                "CAMADAS DA FAZENDA / SHAPES",
                fontWeight = FontWeight.Bold,
                fontSize = 11.sp,
                color = Color.Gray
            )
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                // Same pattern as the route list: the layer items are added through this
                // LazyColumn's scope.
                layersListContent(mapScreenUiStateDelegate, viewModel, context, this)
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            // Disabled while estaSincronizando is true, so a second sync cannot be started until
            // the running one ends.
            Button(
                modifier = Modifier.fillMaxWidth(),
                enabled = !mapScreenUiState(mapScreenUiStateDelegate).estaSincronizando,
                onClick = {
                    onSyncClick(viewModel, context, appEmpresaId, appUsuarioId)
                }
            ) {
                // The label is built in the button's RowScope from the same UI state that drives
                // enabled.
                syncButtonLabel(mapScreenUiStateDelegate, this)
            }
            TextButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                onClick = {
                    onExibirDialogSenhaClick(
                        scope,
                        drawerState,
                        exibirDialogSenha
                    )
                }
            ) {
                Text("Sincronizar com senha", color = Color.Gray, fontSize = 11.sp)
            }
        }
    }
}
